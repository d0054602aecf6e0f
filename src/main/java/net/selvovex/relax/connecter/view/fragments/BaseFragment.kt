package net.selvovex.relax.connecter.view.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.bus.ThemeBus

/**
 * Base of the app's screens: inflates getLayoutRes() into inflatedView, calls onViewInflated once
 * the view exists and onSkinChanged on every theme change while the view exists.
 */
abstract class BaseFragment : Fragment() {

    /**
     * A field without accessors, so the explicit getInflatedView/setInflatedView below can exist
     * beside it for the callers that use that form.
     */
    @JvmField
    var inflatedView: View? = null

    private var themeDisposable: Disposable? = null

    abstract fun getLayoutRes(): Int

    fun getInflatedView(): View? = inflatedView

    fun setInflatedView(view: View?) {
        inflatedView = view
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflatedView = inflater.inflate(getLayoutRes(), container, false)
        return inflatedView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        themeDisposable?.dispose()
        themeDisposable = RxBus.listen(ThemeBus.OnThemeChanged::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSkinChanged() }, { })
        onViewInflated(savedInstanceState)
    }

    override fun onDestroyView() {
        themeDisposable?.dispose()
        super.onDestroyView()
    }

    open fun onViewInflated(savedInstanceState: Bundle?) {
    }

    open fun onSkinChanged() {
    }

    /**
     * After startDelay, viewToOut1 fades and slides out to the left over fadeOutDuration; then
     * onStart runs, viewToIn slides in from the right over duration, and onEnd runs. Both views
     * may be the same view or null. viewToOut1, which onEnd is expected to hide, gets its position
     * and alpha back at the end.
     */
    fun animateOutToLeftInFromRight(
        onStart: Runnable?,
        onEnd: Runnable?,
        viewToOut1: View?,
        viewToIn: View?,
        fadeOutDuration: Long,
        duration: Long,
        startDelay: Long
    ) {
        val width = (inflatedView?.width ?: 0).toFloat()
        val end = Runnable {
            onEnd?.run()
            if (viewToOut1 !== viewToIn) {
                viewToOut1?.translationX = 0f
                viewToOut1?.alpha = 1f
            }
        }
        val animateIn = Runnable {
            onStart?.run()
            if (viewToIn == null) {
                end.run()
            } else {
                viewToIn.translationX = width
                viewToIn.alpha = 0f
                viewToIn.animate().translationX(0f).alpha(1f).setStartDelay(0)
                    .setDuration(duration).withEndAction(end)
            }
        }
        if (viewToOut1 == null) {
            Handler(Looper.getMainLooper()).postDelayed(animateIn, startDelay)
        } else {
            viewToOut1.animate().translationX(-width).alpha(0f).setStartDelay(startDelay)
                .setDuration(fadeOutDuration).withEndAction(animateIn)
        }
    }
}
