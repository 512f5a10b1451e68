/*
 * Result hook for repository requests: a payload on success, or a message on failure.
 */
package ort.callback

interface ORTCallback {

    fun onSuccess(any: Any)

    fun onFailure(msg: String?)

}
