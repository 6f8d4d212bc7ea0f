/*
 * Shows in the house detail's title bar how many houses the logged-in user has in the cart. The
 * constructor hides the cart view. loadShoppingCart then either keeps it hidden when nobody is
 * logged in, or sends the cart query with the user's id. A callback that holds the bar only weakly
 * passes the server's count string to showCount. showCount makes the cart visible and decides
 * whether the number itself appears.
 */
package com.quavozo.app.util;

import android.view.View;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SelectShoppingCartApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * The house detail's title bar with the landlord-contact cart: shows how many houses the user
 * has put in the cart (command 3204).
 */
public class ShoppingCardSupportBar extends SupportBar {

    private final SupportActivity mActivity;
    private final View mShoppingCart;
    private final TextView mShoppingCartText;

    public ShoppingCardSupportBar(SupportActivity activity) {
        super(activity);
        mActivity = activity;
        mShoppingCart = findViewByID(com.quavozo.app.R.id.shoppingCart);
        mShoppingCartText = (TextView) findViewByID(com.quavozo.app.R.id.shoppingCartText);
        // Stays hidden until a valid answer arrives, so a failed or unanswered query leaves no
        // cart on screen.
        mShoppingCart.setVisibility(View.GONE);
    }

    /** Asks the server for the logged-in user's cart size; without a login the cart stays hidden. */
    public void loadShoppingCart() {
        MainData data = (MainData) MainData.getInstance();
        // The false argument is passed as the code requires; a null result is taken to mean no
        // login.
        User user = data.getUserData().getLoginUser(false);
        if (user == null) {
            mShoppingCart.setVisibility(View.GONE);
            return;
        }
        SelectShoppingCartApi api = new SelectShoppingCartApi(mActivity);
        api.setUserId(user.userId);
        api.execute(new ShoppingCartCallback(this));
    }

    private void showCount(String count) {
        int n;
        try {
            // A null count throws NullPointerException here, and the broad catch turns it into 0
            // like any non-number. For example, " 3 " gives 3 and "abc" gives 0.
            n = Integer.parseInt(count.trim());
        } catch (Exception e) {
            n = 0;
        }
        mShoppingCart.setVisibility(View.VISIBLE);
        mShoppingCartText.setText(String.valueOf(n));
        // With a count of 0 the cart icon still shows but its number is hidden.
        mShoppingCartText.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
    }

    private static class ShoppingCartCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        /**
         * The weak reference lets the bar and its activity be collected while the request is still
         * in flight; a collected bar makes the answer a no-op.
         */
        private final WeakReference<ShoppingCardSupportBar> mBar;

        ShoppingCartCallback(ShoppingCardSupportBar bar) {
            mBar = new WeakReference<>(bar);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            ShoppingCardSupportBar bar = mBar.get();
            // Any failed, empty or result-less answer changes nothing, so the cart keeps whatever
            // visibility it had before.
            if (bar != null && result != null && result.isOk() && result.getEntity() != null
                    && result.getEntity().result != null) {
                bar.showCount(result.getEntity().result.result);
            }
        }
    }
}
