/*
 * Holds the letters that setEllipsizedText treats as word characters. Each call of that method
 * creates a fresh instance.
 */
package com.fenneza.appstore.fragment;

final class TextEllipsizer {

    final AppDetailFragment owner;

    String wordChars = "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    String pendingText;

    TextEllipsizer(final AppDetailFragment owner) {
        this.owner = owner;

        this.pendingText = "";
    }

}
