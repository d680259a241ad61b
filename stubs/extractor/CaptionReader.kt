// Stand-in for the media engine's caption reader: the tracks that parsed caption samples go to.
package extractor

import subtitle.SubtitleWriter

class CaptionReader(val outputs: List<SubtitleWriter>)
