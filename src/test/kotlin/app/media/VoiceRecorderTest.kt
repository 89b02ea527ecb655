package app.media

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * A voice note is recorded to a clip; with no microphone (as on a
 * build machine) the recorder refuses to start and gives no clip.
 */
class VoiceRecorderTest {

    @Test
    fun recordsAClipOrReportsNoMicrophone() = runBlocking {
        val recorder = VoiceRecorder()
        if (recorder.startRecording()) {
            assertTrue(recorder.isRecording)
            delay(400)
            val clip = recorder.stopRecording()!!
            assertTrue(clip.bytes.isNotEmpty())
            assertTrue(clip.mimeType.startsWith("audio/"))
        } else {
            assertFalse(recorder.isRecording)
            assertEquals(0f, recorder.amplitude)
            assertNull(recorder.stopRecording())
        }
        assertFalse(recorder.isRecording)
    }
}
