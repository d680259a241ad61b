// Stand-in for the media engine's PlaybackError: passed through to listeners only.
package player

class PlaybackError
