// Stand-in for the media engine's bandwidth sample: how long a load took and how many bytes it moved.
package engine

class BandwidthSample(val loadTimeMs: Long, val bytesLoaded: Long)
