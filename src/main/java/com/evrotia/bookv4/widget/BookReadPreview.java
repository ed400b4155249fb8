/*
 * Custom view that previews reading settings. It fills its background, draws two sample lines from
 * string resources using the current font size, text color and line spacing, then outlines itself
 * with a grey border. The setters only store values, so changes appear on the next draw.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.evrotia.bookv4.R;

import java.util.Vector;

public class BookReadPreview extends View {

	public float m_fontSize=0;						//字体大小
	private float m_fontpadding=0;						//行间距
	public int m_backColor=Color.rgb(242, 242, 218);				//背景颜色
	public int m_textColor=Color.rgb(22, 22, 22);				//字体颜色
	 public int m_rectColor=Color.rgb(191, 191, 191);
	private float marginWidth=10;					//左右与边缘的距离
	private float marginHeight=10;					//上下与边缘的距离
	private Vector<String> m_lines=new Vector<String>();				//显示用内容
	private int w;	
	private int h;
	private int paintw;
	Paint paint;
	
    public BookReadPreview(Context context) {
        super(context);
    }
    
    public BookReadPreview(Context context, int w, int h){
    	super(context);
       
    	this.w=w;
    	this.h=h;
    	
    	m_lines.add(0, context.getString(R.string.book_read_pre1)); 
    	m_lines.add(1, context.getString(R.string.book_read_pre3));
		// Stroke width and margins come from dimension resources, cast to whole pixels, and
		// replace the field defaults.
		paintw = (int) context.getResources().getDimension(R.dimen.dp_2);
		marginWidth = (int) context.getResources().getDimension(R.dimen.dp_16);
		marginHeight = (int) context.getResources().getDimension(R.dimen.dp_16);

		paint = new Paint();
		paint.setColor(m_rectColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(paintw);
    }
	    
    @Override
    protected void onDraw(Canvas canvas) {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(getM_fontSize());
		mPaint.setColor(getM_textColor());

		float y = 0;
		int i;
		if(m_lines.size()>0)
		{
			canvas.drawColor(getM_backColor());
			y=marginHeight;
			for (i = 0; i < m_lines.size(); i++) {
	
				// Each baseline moves down by the font size, plus the line spacing after the first
				// line: with a 16 px margin, a 30 px font and 10 px spacing, the baselines fall at
				// 46 and 86.
				y += getM_fontSize();
				if (i > 0)
					y += getM_fontpadding();
				canvas.drawText(m_lines.get(i), marginWidth, y, mPaint);
				System.out.println("view y:"+y);
			}
		}
		canvas.save();
		// The border is drawn last, over the text, using the w and h passed to the constructor
		// rather than the measured size.
		canvas.drawRect(0, 0, w, h, paint);
		canvas.restore();
	}
	
	
    /**
	 * @return 返回 m_fontSize
	 */
	public float getM_fontSize() {
		return m_fontSize;
	}

	/**
	 * @param fs 要设置的 m_fontSize
	 */
	public void setM_fontSize(int fs) {
		this.m_fontSize = fs;
	}

	public float getM_fontpadding() {
		return m_fontpadding;
	}

	public void setM_fontpadding(int pd) {
		this.m_fontpadding = pd;
	}

	public int getM_backColor() {
		return m_backColor;
	}

	public void setM_backColor(int m_backColor) {
		this.m_backColor = m_backColor;
	}

	public int getM_textColor() {
		return m_textColor;
	}

	public void setM_textColor(int m_textColor) {
		this.m_textColor = m_textColor;
	}

}
