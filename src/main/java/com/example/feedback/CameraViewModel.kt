/*
 * Holds three MutableLiveData fields on a BlockViewModel subclass: one of string lists and two of
 * untyped values.
 */
package com.example.feedback

import androidx.lifecycle.MutableLiveData
import com.example.feedback.viewmodel.BlockViewModel
import core.repository.net.CameraRepository

class CameraViewModel(cameraRepository: CameraRepository) : BlockViewModel() {
    val infiniteCarouselLiveData = MutableLiveData<List<String>>()

    val advertResponseLiveData = MutableLiveData<Any>()

    val advertResponseLiveData2 = MutableLiveData<Any>()
}
