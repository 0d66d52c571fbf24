/*
 * Two-way answer to a confirmation step: one callback for cancel and one for confirm.
 */
package io.flutter.plugins.baidu;

public interface SureListener {
    void onCancel();

    void onSure();
}
