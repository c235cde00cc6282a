/*
 * Counter widget that inflates a row of minus, count and plus text views and styles them from the
 * "shopbutton" attributes. Clicks step the count within 1..maxCount, update the count text and
 * notify the listener. The listener is called without a null check, so it must be set before the
 * first click that changes the count. The Context-only constructor skips inflation and styling,
 * which leaves the child views unset.
 */
package net.meltavio.aroundcitywizard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.meltavio.aroundcitywizard.R;

public class AddMinusView extends LinearLayout implements View.OnClickListener{
	
	private OnNumberChangeListener listener;
	private TextView addButton;//加号按钮
	private TextView minusButton;//减号按钮
	private TextView countView;//计数按钮
	/**
	 * Starts at 1, and the minus button never takes it below 1.
	 */
	private int count = 1;//计数
	/**
	 * setMaxCount does not clamp the current count, so lowering the limit below the count leaves
	 * the count above it until minus is pressed.
	 */
	private int maxCount = 10000;//最大值

	public AddMinusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View layout=layoutInflater.inflate(R.layout.layout_add_minus, this);
		addButton=(TextView) layout.findViewById(R.id.info_add_btn);
		addButton.setOnClickListener(this);
		minusButton=(TextView) layout.findViewById(R.id.info_minus_btn);
		minusButton.setOnClickListener(this);
		countView=(TextView) findViewById(R.id.info_count_tv);

		// Attributes are read by raw index, so each index must match the order of the styleable's
		// declaration. The dimension defaults (50, 20, 40, 10) are plain pixels.
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.shopbutton);
		int addTextColor=a.getColor(1, getResources().getColor(R.color.text_primary));
		int minusTextColor=a.getColor(6, getResources().getColor(R.color.text_primary));
		int addBackground=a.getResourceId(0, R.color.add_button_bg);
		int minusBackground=a.getResourceId(5, R.color.light_teal);
		float itemWidth=a.getDimension(4, 50);
		float itemHeight=a.getDimension(3, 20);
		float numberWidth=a.getDimension(9, 40);
		int numberTextColor=a.getColor(8, getResources().getColor(R.color.text_primary));
		int numberBackground=a.getResourceId(7, R.color.light_teal);
		float textSize=a.getDimension(2, 10);
		a.recycle();
		
		// itemWidth sizes both buttons, numberWidth sizes the count, and itemHeight is the height
		// of all three.
		addButton.setTextColor(addTextColor);
		addButton.setBackgroundResource(addBackground);
		addButton.setWidth((int)itemWidth);
		addButton.setHeight((int)itemHeight);
		minusButton.setTextColor(minusTextColor);
		minusButton.setBackgroundResource(minusBackground);
		minusButton.setWidth((int)itemWidth);
		minusButton.setHeight((int)itemHeight);
		countView.setWidth((int)numberWidth);
		countView.setHeight((int)itemHeight);
		countView.setTextColor(numberTextColor);
		countView.setBackgroundResource(numberBackground);
		// getDimension already returns pixels, so the sizes are applied in PX to avoid scaling
		// them twice; for example, 10sp at scale 2 is read as 20px and set as 20px.
		addButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		minusButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		}
	
	/**
	 * 设置最大数量
	 */
	public AddMinusView setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		return this;
	}
	/**
	 * Returns this so the setters can be chained.
	 */
	public AddMinusView setOnNumberChangeListener(OnNumberChangeListener listener){
		this.listener=listener;
		return this;
	}
	public int getInventory()
		{
			return count;
		}
	
	@Override
	public void onClick(View v){
		switch (v.getId())
		{
			// From 2, minus gives 1 and reports 1 to the listener; at 1 it does nothing and the
			// listener is not called.
			case R.id.info_minus_btn:
				if (count > 1)
				{
					count--;
					listener.onNumberChanged(count);
					countView.setText(count + "");
				}
				break;

			case R.id.info_add_btn:
				// Plus stops at maxCount, so with the default limit the count reaches at most
				// 10000.
				if (count < maxCount)
				{
					count++;
					countView.setText(count + "");
					listener.onNumberChanged(count);
				}
				break;
			default:
				break;
		}
	}

	//回调接口，数量改变
	public interface OnNumberChangeListener { 
		void onNumberChanged(int number);
	}

	public AddMinusView(Context context) {
		super(context);
	}

}
