package ui.test.score

import com.selvario.models.TestAnswerResult

// Answer click handler
internal class ResultIdCallback(private val result: TestAnswerResult, private val onId: (Int) -> Unit) : () -> Unit { fun dispatchId() { result.id()?.let { onId(it) } }; override fun invoke() = dispatchId() }
