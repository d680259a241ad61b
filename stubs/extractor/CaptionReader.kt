// Stand-in for the media engine's caption reader: the tracks that parsed caption samples go to.
package extractor

import androidx.media3.extractor.TrackOutput

class CaptionReader(val outputs: Array<TrackOutput>)
