// Stand-in for the media engine's MediaDetails: passed through to listeners only.
package player

class MediaDetails
