package com.alsalor.indianmemekeyboard.favorites;

import com.alsalor.indianmemekeyboard.Models.Meme;

/**
 * Callbacks for a downloaded meme, and for the success or failure of a load or upload.
 */
public interface MemeSelectionListener {
   void onMemeDownloaded(Meme meme);
   void onSuccess();
   void onFailure();
}
