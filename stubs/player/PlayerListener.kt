// Stand-in for the media engine's player listener, handed in by the engine; a cue is its text.
package player

import text.CueSet

interface PlayerListener {
    fun onMediaDetailsChanged(details: MediaDetails)
    fun onCommandsChanged(commands: CommandSet)
    fun onCueSet(cueSet: CueSet)
    fun onTracksChanged(tracks: TrackInfo)
    fun onCueList(cues: List<String>)
}
