// Stand-in for the media engine's player-event holder; its owner is the player, whose media metadata
// changes over time.
package engine

import androidx.media3.common.MediaMetadata

class PlayerEvents(val owner: Player) {
    class Player(var mediaMetadata: MediaMetadata)
}
