// Stand-in for the media engine's analytics EventContext: passed in and not kept.
package analytics

class EventContext
