/*
 * Lists dialog and toast requests as subclasses of the open base ShowDialog. Every subclass is
 * final, so a consumer can match each one by its exact type. Some carry a level number, counts or
 * text, but most have no fields.
 */
package net.selvovex.relax.connecter.data.bus

import android.text.SpannableStringBuilder

object ShowDialogBus {
    open class ShowDialog
    class ShowShoppingDialog : ShowDialog()
    class ShowSettingsDialog : ShowDialog()

    /**
     * userAnswer defaults to null but comes before the required keysForWinning, so a call that
     * leaves it out must pass keysForWinning by name, as in ShowSuccessDialog(3, keysForWinning =
     * 2).
     */
    class ShowSuccessDialog(
        val level: Int,
        val userAnswer: String? = null,
        val keysForWinning: Int
    ) : ShowDialog()

    class ShowAskRemoveAdsDialog : ShowDialog()
    class ShowLevelsDialog : ShowDialog()
    class ShowNotEnoughKeysDialog : ShowDialog()
    class ShowRewardedPromotionDialog : ShowDialog()
    class Show24hPromoDialog : ShowDialog()
    class ShowBillingUnavailable : ShowDialog()
    class ShowAskAgreeUseHintDialog(val level: Int) : ShowDialog()
    class ShowNoHintsAvailableForLevelDialog(val level: Int) : ShowDialog()
    class ShowLevelLocked : ShowDialog()
    class ShowRateUsDialog : ShowDialog()
    class ShowHintDialog(val level: Int) : ShowDialog()
    class ShowToast(val message: String) : ShowDialog()

    /**
     * All four fields are nullable, and the span fields default to null, so a caller may pass
     * plain text, styled text or both.
     */
    class ShowInfoDialog(
        val title: String?,
        val message: String?,
        val titleSpan: SpannableStringBuilder? = null,
        val messageSpan: SpannableStringBuilder? = null
    ) : ShowDialog()

    class ShowCanceledRewarded(
        val isSkipLevel: Boolean,
        val keysForRewarded: Int
    ) : ShowDialog()

    class ShowSuccessRewarded(
        val isSkipLevel: Boolean,
        val keysForRewarded: Int,
        val canRetry: Boolean
    ) : ShowDialog()

    class ShowLoadingDialog(
        val title: String?,
        val message: String?
    ) : ShowDialog()

    class ShowCannotContinueWithoutInternet : ShowDialog()
    class ShowNetworkUnavailable : ShowDialog()
    class ShowAllLevelsCompletedDialog : ShowDialog()
    class ShowShareViewDialog : ShowDialog()
    class ShowShareRewardDialog : ShowDialog()
}
