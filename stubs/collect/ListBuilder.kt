// Stand-in for the media engine's list builder that gathers cue batches: Guava's does the work.
package collect

import com.google.common.collect.ImmutableList
import subtitle.TimedCues

typealias ListBuilder = ImmutableList.Builder<TimedCues>
