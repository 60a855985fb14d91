package com.weldeno.flygonetwork.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object GlideUtils {
    /** Shows an image (a resource id, a file or an address) in imageView. */
    fun loadPortraitImageUrl(image: Any?, imageView: ImageView) {
        Glide.with(imageView).load(image).into(imageView)
    }

    /**
     * Plays the GIF resource once in imageView and then calls onEnd; a GIF that cannot be loaded
     * calls onEnd straight away.
     */
    fun loadOneTimeGif(resId: Int, imageView: ImageView, onEnd: () -> Unit) {
        Glide.with(imageView).asGif().load(resId).listener(object : RequestListener<GifDrawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean
            ): Boolean {
                onEnd()
                return false
            }

            override fun onResourceReady(
                resource: GifDrawable, model: Any?, target: Target<GifDrawable>?,
                dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                resource.setLoopCount(1)
                resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        onEnd()
                    }
                })
                return false
            }
        }).into(imageView)
    }
}
