/*
 * Accepts any code unless the caller flags the input as empty; the text itself is never inspected.
 */
package com.velnerix.yishequ.validator;

import com.rengwuxian.materialedittext.validation.METValidator;

public class IdentifyingCodeValidator extends METValidator {

    public IdentifyingCodeValidator() {
        super("请输入正确的验证码");
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        boolean rtn = false;
        if (isEmpty) {
            setErrorMessage("请输入验证码");
        } else {
            rtn = true;
        }
        return rtn;
    }

}
