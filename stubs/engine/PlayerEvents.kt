// Stand-in for the media engine's player-event holder; its owner is the player, whose media details
// change over time.
package engine

import player.MediaDetails

class PlayerEvents(val owner: Player) {
    class Player(var mediaDetails: MediaDetails)
}
