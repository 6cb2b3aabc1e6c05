package com.alsalor.indianmemekeyboard.favorites;

import com.alsalor.indianmemekeyboard.Models.Meme;

/**
 * Callbacks for a chosen meme, a cleared selection and dismissal.
 */
public interface MemeSelectionListener {
   void onMemeSelected(Meme meme);
   void onSelectionCleared();
   void onDismiss();
}
