/*
 * Inflates getLayoutId into the container without attaching it, because the fragment manager
 * attaches it. initViews runs each time a view is created, including when the fragment returns
 * from the back stack. onDataRefresh runs on every resume, including the first one after creation.
 */
package com.bramerel.studio.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment with one layout: initViews runs once its view exists, onDataRefresh on every resume.
 */
abstract class BaseViewFragment : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun onDataRefresh()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        onDataRefresh()
    }
}
