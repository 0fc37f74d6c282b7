// Stand-in for Google Play services' Wallet (billing, not served): every wallet request is answered unpaid - the user cancels
// (Activity.RESULT_CANCELED) - unless a test set another answer with setAnswer.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class Wallet {

    private static int answerCode = Activity.RESULT_CANCELED;
    private static Intent answerData;

    /** Sets the result code and data that the following requests are answered with. */
    public static void setAnswer(int resultCode, Intent data) {
        answerCode = resultCode;
        answerData = data;
    }

    public static void loadMaskedWallet(Activity activity, MaskedWalletRequest request, int requestCode) {
        answer(activity, requestCode);
    }

    public static void changeMaskedWallet(Activity activity, String googleTransactionId, int requestCode) {
        answer(activity, requestCode);
    }

    public static void loadFullWallet(Activity activity, FullWalletRequest request, int requestCode) {
        answer(activity, requestCode);
    }

    /** Nothing answers a status notification. */
    public static void notifyTransactionStatus(Activity activity, NotifyTransactionStatusRequest request) {
    }

    /** Posts activity.onActivityResult (protected, hence reflection) on the main looper. */
    private static void answer(final Activity activity, final int requestCode) {
        // Unlike Play services, which shows its wallet screen to the user, this stub replies at
        // once with the preset answer.
        final int resultCode = answerCode;
        final Intent data = answerData;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
