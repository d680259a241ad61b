// Stand-in for the media engine's LoadEvent: passed in and not kept.
package upstream

class LoadEvent
