// Plain stand-in for the login-page layout (obfuscated name b_2) and its builder (b_3) of the
// Shanyan one-key login SDK, a carrier service that can't be had here. The one-key login page never
// opens here, so the builder accepts every setting the app passes and keeps none of them.
package com.chuanglan.shanyan_sdk.g;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.f.i;

/**
 * Every setter returns the same builder and drops its argument, so chained calls run and compile,
 * and a() returns a new b_2 that holds no state, unlike the SDK's builder, whose built layout
 * carries these settings to the login page.
 */
public class b_2 {

    public static class b_3 {

        public b_3 a(int value) {
            return this;
        }

        public b_3 b(int value) {
            return this;
        }

        public b_3 c(int value) {
            return this;
        }

        public b_3 d(int value) {
            return this;
        }

        public b_3 e(int value) {
            return this;
        }

        public b_3 f(int value) {
            return this;
        }

        public b_3 g(int value) {
            return this;
        }

        public b_3 h(int value) {
            return this;
        }

        public b_3 i(int value) {
            return this;
        }

        public b_3 j(int value) {
            return this;
        }

        public b_3 k(int value) {
            return this;
        }

        public b_3 l(int value) {
            return this;
        }

        public b_3 m(int value) {
            return this;
        }

        public b_3 n(int value) {
            return this;
        }

        public b_3 o(int value) {
            return this;
        }

        public b_3 p(int value) {
            return this;
        }

        public b_3 q(int value) {
            return this;
        }

        public b_3 r(int value) {
            return this;
        }

        public b_3 s(int value) {
            return this;
        }

        public b_3 t(int value) {
            return this;
        }

        public b_3 u(int value) {
            return this;
        }

        public b_3 v(int value) {
            return this;
        }

        public b_3 w(int value) {
            return this;
        }

        public b_3 x(int value) {
            return this;
        }

        public b_3 a(boolean value) {
            return this;
        }

        public b_3 b(boolean value) {
            return this;
        }

        public b_3 c(boolean value) {
            return this;
        }

        public b_3 d(boolean value) {
            return this;
        }

        public b_3 e(boolean value) {
            return this;
        }

        public b_3 f(boolean value) {
            return this;
        }

        public b_3 g(boolean value) {
            return this;
        }

        public b_3 h(boolean value) {
            return this;
        }

        public b_3 i(boolean value) {
            return this;
        }

        public b_3 a(Drawable drawable) {
            return this;
        }

        public b_3 b(Drawable drawable) {
            return this;
        }

        public b_3 c(Drawable drawable) {
            return this;
        }

        public b_3 d(Drawable drawable) {
            return this;
        }

        public b_3 e(Drawable drawable) {
            return this;
        }

        public b_3 a(String text) {
            return this;
        }

        public b_3 b(String text) {
            return this;
        }

        public b_3 a(String name, String url) {
            return this;
        }

        public b_3 b(String name, String url) {
            return this;
        }

        public b_3 c(String name, String url) {
            return this;
        }

        public b_3 a(String lead, String sep1, String sep2, String sep3, String tail) {
            return this;
        }

        public b_3 a(int value1, int value2) {
            return this;
        }

        public b_3 b(int value1, int value2) {
            return this;
        }

        public b_3 c(int value1, int value2) {
            return this;
        }

        public b_3 a(int left, int top, int right, int bottom) {
            return this;
        }

        public b_3 a(boolean dialog, int width, int height, int x, int y, boolean bottom) {
            return this;
        }

        public b_3 a(View view) {
            return this;
        }

        public b_3 a(View view, boolean flag1, boolean flag2, i listener) {
            return this;
        }

        /** Builds the page layout. */
        public b_2 a() {
            return new b_2();
        }
    }
}
