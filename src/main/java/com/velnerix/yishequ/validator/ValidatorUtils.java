/*
 * Runs validators in argument order and returns false at the first failure, so later fields are
 * never checked and show no errors. It returns true only when every validator passes, including
 * when none are given.
 */
package com.velnerix.yishequ.validator;

import com.rengwuxian.materialedittext.MaterialEditText;

public class ValidatorUtils {

    public static boolean validator(MaterialEditText... ets) {

        boolean rtv = false;

        // Each MaterialEditText uses its own attached validators and shows its own error.
        for (MaterialEditText et : ets) {
            boolean result = et.validate();
            if (!result) {
                return rtv;
            }
        }
        rtv = true;

        return rtv;
    }

    public static boolean validator(EditTextValidator... ets) {

        boolean rtv = false;

        for (EditTextValidator et : ets) {
            boolean result = et.validate();
            if (!result) {
                return rtv;
            }
        }
        rtv = true;

        return rtv;
    }
}
