package com.selvario.models

/** Where a notice's action leads: a web link (in or out of the app), a course, or a category of courses. */
enum class NoticeActionType { LINK, EXTERNAL_LINK, COURSE, CATEGORY }
