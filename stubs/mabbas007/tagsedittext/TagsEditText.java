// Stand-in for TagsEditText (mabbas007.tagsedittext), which is not served: an AutoCompleteTextView
// (an EditText) in which the user types tags. Tags are separated by commas or new lines, and by
// spaces too unless tags with spaces are enabled; getTags() returns them trimmed, empty ones left
// out. The listener hears the tag list each time it changes, and onEditingFinished when the
// editor action (e.g. Done) is performed. The tag chip background and text color are kept, but
// this stand-in draws no chips: the tags show as the text typed.
package mabbas007.tagsedittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagsEditText extends AutoCompleteTextView {

    public interface TagsEditListener {
        void onTagsChanged(Collection<String> tags);

        void onEditingFinished();
    }

    private TagsEditListener listener;
    private boolean tagsWithSpacesEnabled = false;
    private int tagsBackground;
    private int tagsTextColor;
    private List<String> lastTags;

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastTags = getTags();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyIfTagsChanged();
            }
        });
    }

    public void setTagsListener(TagsEditListener listener) {
        this.listener = listener;
    }

    /**
     * When enabled, a space belongs to the tag; only commas and new lines separate tags.
     */
    public void setTagsWithSpacesEnabled(boolean enabled) {
        this.tagsWithSpacesEnabled = enabled;
        notifyIfTagsChanged();
    }

    public void setTagsBackground(int drawableRes) {
        this.tagsBackground = drawableRes;
    }

    public void setTagsTextColor(int colorRes) {
        this.tagsTextColor = colorRes;
    }

    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        String separators = tagsWithSpacesEnabled ? "[,\\n]" : "[,\\s]";
        for (String part : getText().toString().split(separators)) {
            String tag = part.trim();
            if (!tag.isEmpty()) {
                tags.add(tag);
            }
        }
        return tags;
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if (listener != null) {
            listener.onEditingFinished();
        }
    }

    private void notifyIfTagsChanged() {
        List<String> tags = getTags();
        if (!tags.equals(lastTags)) {
            lastTags = tags;
            if (listener != null) {
                listener.onTagsChanged(tags);
            }
        }
    }
}
