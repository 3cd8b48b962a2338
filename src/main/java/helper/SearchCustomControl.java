package helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A read-only field that opens a search instead of taking typing: a tap, while enabled, fires the
 * search listener. It takes its hint from the layout.
 */
public class SearchCustomControl extends FrameLayout
{
    public interface ISearchListner
    {
        void onSelected(View v);
    }

    EditText edtSearch;
    ISearchListner searchListener;

    public SearchCustomControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        edtSearch = new EditText(context);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        edtSearch.setHint(array.getText(0));
        array.recycle();
        edtSearch.setFocusable(false);
        edtSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onSelected(SearchCustomControl.this);
                }
            }
        });
        addView(edtSearch);
    }

    public void setSearchListener(ISearchListner searchListener)
    {
        this.searchListener = searchListener;
    }

    public void setText(String text)
    {
        edtSearch.setText(text);
        edtSearch.setError(null);
    }

    public String getText()
    {
        return edtSearch.getText().toString();
    }

    public void setError(String error)
    {
        edtSearch.setError(error);
    }

    /**
     * A disabled field takes no taps, so its value stays as it is.
     */
    public void setEnable(boolean enable)
    {
        edtSearch.setEnabled(enable);
    }
}
