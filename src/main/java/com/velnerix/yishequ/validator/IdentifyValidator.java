/*
 * Checks an ID card number with IDCard.isIDCardValidate. The error message is set to match the
 * failing case.
 */
package com.velnerix.yishequ.validator;

import com.rengwuxian.materialedittext.validation.METValidator;
import com.dravirex.xflibrary.utils.IDCard;

public class IdentifyValidator extends METValidator {

    public IdentifyValidator() {
        super("请输入有效身份证码号");
    }

    public IdentifyValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        boolean rtv = false;
        // Empty input fails with the "enter ID card" prompt. Otherwise the invalid-number message
        // is restored first, so an earlier empty prompt doesn't stay.
        if (isEmpty) {
            setErrorMessage("请输入身份证");
        } else {
            setErrorMessage("请输入有效身份证码号");
            rtv = IDCard.isIDCardValidate(text.toString());
        }
        return rtv;
    }

}
