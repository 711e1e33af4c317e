package com.dradarix.nuobei.model

/** A settings guide: up to four steps, each a text and an image (0 means no image). */
data class GuideInfo(
    val title1: String,
    val img1: Int,
    val title2: String? = null,
    val img2: Int = 0,
    val title3: String? = null,
    val img3: Int = 0,
    val title4: String? = null,
    val img4: Int = 0
)
