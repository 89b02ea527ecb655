/*
 * Names four screen states; as a private top-level enum it is visible only within this file.
 */
package app.category.courses

private enum class PageState { SHIMMER, ERROR, EMPTY, CONTENT }
