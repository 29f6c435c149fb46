package support

import androidx.lifecycle.MutableLiveData

/** A state value that can be observed. */
class StateHolder<T> : MutableLiveData<T>()
