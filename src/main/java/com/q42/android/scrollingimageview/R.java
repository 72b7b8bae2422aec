package com.q42.android.scrollingimageview;

public final class R {
  public static final class attr {
        public static final int randomness=0x7f010112;
        public static final int sceneLength=0x7f010111;
        public static final int speed=0x7f01010f;
        public static final int src=0x7f010110;
    }
  public static final class styleable {
    /** Attributes that can be used with a ParallaxView.

 <p>Includes the following attributes:</p>

 <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>

  <tr><td><code>{@link #ParallaxView_src com.q42.android.scrollingimageview:src}</code></td><td> </td></tr>
  <tr><td><code>{@link #ParallaxView_sceneLength com.q42.android.scrollingimageview:sceneLength}</code></td><td> </td></tr>
  <tr><td><code>{@link #ParallaxView_randomness com.q42.android.scrollingimageview:randomness}</code></td><td> </td></tr>
  <tr><td><code>{@link #ParallaxView_speed com.q42.android.scrollingimageview:speed}</code></td><td> </td></tr>
  </table>
      @see #ParallaxView_src
      @see #ParallaxView_sceneLength
      @see #ParallaxView_randomness
      @see #ParallaxView_speed
     */
    public static final int[] ParallaxView = {
      0x7f01010f, 0x7f010110, 0x7f010111, 0x7f010112
    };
    /**
          <p>This symbol is the offset where the {@link com.q42.android.scrollingimageview.R.attr#src}
          attribute's value can be found in the {@link #ParallaxView} array.
          @attr name com.q42.android.scrollingimageview:src
        */
        public static final int ParallaxView_src = 1;
      /**
          <p>This symbol is the offset where the {@link com.q42.android.scrollingimageview.R.attr#sceneLength}
          attribute's value can be found in the {@link #ParallaxView} array.
          @attr name com.q42.android.scrollingimageview:sceneLength
        */
        public static final int ParallaxView_sceneLength = 2;
      /**
          <p>This symbol is the offset where the {@link com.q42.android.scrollingimageview.R.attr#randomness}
          attribute's value can be found in the {@link #ParallaxView} array.
          @attr name com.q42.android.scrollingimageview:randomness
        */
        public static final int ParallaxView_randomness = 3;
      /**
          <p>This symbol is the offset where the {@link com.q42.android.scrollingimageview.R.attr#speed}
          attribute's value can be found in the {@link #ParallaxView} array.
          @attr name com.q42.android.scrollingimageview:speed
        */
        public static final int ParallaxView_speed = 0;
      }
  }
