/*
 * Maps the icon names the course outline uses on IconPack.Solid to Material filled icons, through
 * getters. A different outline icon can be chosen by changing one line here.
 */
package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Title
import androidx.compose.ui.graphics.vector.ImageVector
import iconpack.IconPack

// The solid icons of the course outline (lesson kinds, lock, done, expand), as Material icons.
val IconPack.Solid.Check: ImageVector get() = Icons.Filled.Check
/**
 * These are getters, not stored values: each read returns Material's ImageVector, and this file
 * builds no icon of its own.
 */
val IconPack.Solid.ChevronDown: ImageVector get() = Icons.Filled.KeyboardArrowDown
val IconPack.Solid.ChevronUp: ImageVector get() = Icons.Filled.KeyboardArrowUp
val IconPack.Solid.Circle: ImageVector get() = Icons.Filled.Circle
/**
 * These names differ from Material's: Clock is Schedule, Document is Description, Heading is
 * Title, and ChevronDown and ChevronUp are the keyboard arrows.
 */
val IconPack.Solid.Clock: ImageVector get() = Icons.Filled.Schedule
val IconPack.Solid.Document: ImageVector get() = Icons.Filled.Description
val IconPack.Solid.Heading: ImageVector get() = Icons.Filled.Title
/**
 * ItemList uses the auto-mirrored list icon, which flips in right-to-left layouts.
 */
val IconPack.Solid.ItemList: ImageVector get() = Icons.AutoMirrored.Filled.List
val IconPack.Solid.Link: ImageVector get() = Icons.Filled.Link
val IconPack.Solid.Lock: ImageVector get() = Icons.Filled.Lock
val IconPack.Solid.Play: ImageVector get() = Icons.Filled.PlayArrow
val IconPack.Solid.Quiz: ImageVector get() = Icons.Filled.Quiz
