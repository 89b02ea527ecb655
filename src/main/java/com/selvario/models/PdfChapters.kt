package com.selvario.models

import kotlinx.serialization.Serializable

/** The chapters of a PDF note, for the viewer's drawer. Pages count from 1. */
@Serializable
data class PdfChapterWrapper(
    val chapters: List<PdfChapter>? = null,
)

@Serializable
data class PdfChapter(
    val id: String? = null,
    val title: String? = null,
    val page: Int? = null,
    val topics: List<PdfTopic>? = null,
)

@Serializable
data class PdfTopic(
    val title: String? = null,
    val page: Int? = null,
)
