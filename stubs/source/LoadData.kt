// Stand-in for the media engine's LoadData: the type of data a load fetched.
package source

class LoadData(val dataType: Int)
