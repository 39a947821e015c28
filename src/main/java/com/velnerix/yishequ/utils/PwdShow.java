/*
 * Links a check box to a password field: checking it shows the text plainly and unchecking masks
 * it again. The listener holds the field, so the PwdShow object itself need not be kept.
 */
package com.velnerix.yishequ.utils;

import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

public class PwdShow {

	public PwdShow(EditText password, CheckBox cb_isshow)
	{
		cb_isshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			private EditText password;
			
			// Called once right after construction to hand the field to the listener; it returns
			// the listener so registration happens in the same expression.
			private CompoundButton.OnCheckedChangeListener set(EditText password)
			{
				this.password=password;
				return this;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			
				if(isChecked)
				{
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else
				{
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				
				// Puts the cursor at the end of the text after the display mode changes.
				Selection.setSelection(password.getEditableText(), password.length());
				
			}
		}.set(password));
	}
	
}
