/*
 * Base activity that builds its screen from a ViewBinding. onCreate runs onBeforeCreate, then
 * super.onCreate, inflates the binding, sets its root as the content view, and only then calls
 * setUp.
 */
package com.galtator.appmarket.base

import android.os.Bundle
import android.view.LayoutInflater

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseCompatActivity<Binding : ViewBinding> : AppCompatActivity() {
    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        onBeforeCreate()
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(this)
        binding = inflateViewBinding(inflater)
        setContentView(binding.root)
        setUp()
    }

    /**
     * 在super.onCreate以及其他设置之前调用。
     */
    protected open fun onBeforeCreate() {}

    /**
     * 初始化ViewBinding
     */
    protected abstract fun inflateViewBinding(inflater: LayoutInflater): Binding

    /**
     * 设计初始化成功后再进行，加载视图、加载数据等操作。
     */
    protected abstract fun setUp()
}
