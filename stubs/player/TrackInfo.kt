// Stand-in for the media engine's TrackInfo: passed through to listeners only.
package player

class TrackInfo
