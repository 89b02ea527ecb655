/*
 * The card look and description the learn cards read from their dashboard section.
 */
package app.learn.ui

import com.selvario.models.LearnCardWrapper

// LearnCardWrapper (com.selvario.models) does not carry these yet, so every learn card takes the
// glowing look and its own description. Once the model has `style` and `description`, its members
// are read instead and this file can go.
internal val LearnCardWrapper.style: String? get() = null
internal val LearnCardWrapper.description: String? get() = null
