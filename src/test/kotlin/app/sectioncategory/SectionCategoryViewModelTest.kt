package app.sectioncategory

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals

/** A home section's categories ("View more") against the stand-in started in-process. */
class SectionCategoryViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("section-test", dir)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `lists the categories of a courses section with their course counts`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val api = SectionCategoryApi(standIn.koin.get(primaryClientQualifier()))
        val vm = SectionCategoryViewModel(api, "cw-1")
        val loaded = withTimeout(10_000) { vm.state.first { !it.isLoading && it.categories.isNotEmpty() } }
        assertEquals("Popular courses", loaded.title)
        // Names and counts are compared in the order the section lists them.
        assertEquals(listOf("Loksewa" to 9, "Teacher Service" to 3), loaded.categories.map { it.name to it.courseCount })

        val missing = SectionCategoryViewModel(api, "nowhere")
        assertEquals("This section is not available.", withTimeout(10_000) { missing.state.first { it.error != null } }.error?.message)
    }
}
