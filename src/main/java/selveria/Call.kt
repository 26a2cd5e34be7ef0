package selveria

interface Call  : Cloneable {
    fun request():Request
    fun execute ():Response
    /**
     * Returns nothing; the outcome is reported through responseCallback, unlike execute.
     */
    fun enqueue(responseCallback:Callback)
    fun cancel()
    fun isCanceled():Boolean
    interface Factory {
        fun newCall(request:Request):Call
    }
}
