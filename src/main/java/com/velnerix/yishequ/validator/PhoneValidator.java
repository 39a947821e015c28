/*
 * Checks a mobile number, setting the "enter phone number" prompt for empty input and the "invalid
 * number" message otherwise.
 */
package com.velnerix.yishequ.validator;

import com.rengwuxian.materialedittext.validation.METValidator;
import com.dravirex.xflibrary.utils.RegexpUtils;

/**
 * 手机号验证规则
 */
public class PhoneValidator extends METValidator {
    public PhoneValidator() {
        super("请输入正确的手机号");
    }

    public PhoneValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        boolean rtn = false;
        if (isEmpty) {
            setErrorMessage("请输入手机号");
        } else {
            setErrorMessage("请输入正确的手机号");
            // Matches an optional "+digits" prefix, then 1, then 3, 4, 5 or 8, then nine digits.
            // "13812345678" and "+8613812345678" pass; "17012345678" fails.
            rtn = RegexpUtils.isHardRegexpValidate(text.toString(), "^(\\+\\d+)?1[3458]\\d{9}$");
        }
        return rtn;
    }
}
