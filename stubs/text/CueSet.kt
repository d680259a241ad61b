// Stand-in for the media engine's CueSet: passed through to listeners only.
package text

class CueSet
