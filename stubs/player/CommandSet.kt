// Stand-in for the media engine's CommandSet: passed through to listeners only.
package player

class CommandSet
