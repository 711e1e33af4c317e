/*
 * Adapts a DelegatingFunction into a LiveData Observer whose equality and hash follow the wrapped
 * function. DelegatingFunction keeps Any's identity equals, so two wrappers match only when they
 * share one function instance.
 */
package app.ui.listeners

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

class ObserverWrapper(val function: DelegatingFunction) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?){
        function.invoke(value)
    }

    override fun getFunctionDelegate() = function

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
