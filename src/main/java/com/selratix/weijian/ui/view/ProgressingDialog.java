/*
 * Shows the progressing_dialog layout in the DefaultProgressingDialog style, unless a theme is
 * given. When a nonzero string resource id is passed, onCreate makes the progressing_text view
 * visible and sets that text; otherwise the layout stays as inflated.
 */
package com.selratix.weijian.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selratix.weijian.R;

public class ProgressingDialog extends Dialog
{
	private Context context;

	private int textRes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progressing_dialog);
		// textRes is only read here, so it has to be passed to a constructor before the dialog is
		// created; 0 means no text.
		if (textRes != 0) {
			TextView text = (TextView) findViewById(R.id.progressing_text);
			text.setVisibility(View.VISIBLE);
			text.setText(textRes);
		}
	}

	public ProgressingDialog(Context context) 
	{ 		
		this(R.style.DefaultProgressingDialog, context);
		this.context =  context;
	}
	
	public ProgressingDialog(Context context, int textRes) 
	{ 		
		this(R.style.DefaultProgressingDialog, context);
		this.textRes = textRes;
	}

	public ProgressingDialog(int theme, Context context) 
	{ 
		super(context, theme); 
		this.context =  context;
	}
	
	public ProgressingDialog(int theme, Context context, int textRes) 
	{ 	
		this(theme, context);
		this.textRes = textRes;
	}
}
