/*
 * Maps named accessors onto Compose Multiplatform DrawableResource values, each built once from a
 * fixed resource id and a file path under composeResources. The internal AppDrawables object holds
 * one lazily created DrawableResource per image. The public top-level extension functions on
 * Drawables each return the matching property, so code outside the module can reach resources
 * whose holder it cannot see. After creation, lazy caching is the only state, and no call order is
 * needed: whichever accessor runs first builds just that one resource.
 */
package app.drawables

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import resources.Drawables

/**
 * The Drawables receiver is never read and only scopes the call. The body returns the property
 * below, so every call yields the one instance that lazy created.
 */
fun Drawables.esewaIcon() = AppDrawables.esewaIcon

/**
 * Function and property names match one to one, but the resource id differs: this returns the item
 * registered as drawable:ic_app_ai.
 */
fun Drawables.aiIcon() = AppDrawables.aiIcon

fun Drawables.bannerIcon() = AppDrawables.bannerIcon

fun Drawables.bellIcon() = AppDrawables.bellIcon

fun Drawables.calendarIcon() = AppDrawables.calendarIcon

fun Drawables.calendarUploadIcon() = AppDrawables.calendarUploadIcon

fun Drawables.categoryIcon() = AppDrawables.categoryIcon

fun Drawables.chatIcon() = AppDrawables.chatIcon

fun Drawables.clockIcon() = AppDrawables.clockIcon

fun Drawables.courseIcon() = AppDrawables.courseIcon

fun Drawables.documentIcon() = AppDrawables.documentIcon

fun Drawables.downloadIcon() = AppDrawables.downloadIcon

fun Drawables.flameIcon() = AppDrawables.flameIcon

/**
 * Returns the ic_app_home resource. The separate icon_home_new and icon_home_solid resources in
 * AppDrawables have no extension here.
 */
fun Drawables.homeIcon() = AppDrawables.homeIcon

fun Drawables.imageIcon() = AppDrawables.imageIcon

fun Drawables.libraryIcon() = AppDrawables.libraryIcon

fun Drawables.linkIcon() = AppDrawables.linkIcon

fun Drawables.liveIcon() = AppDrawables.liveIcon

fun Drawables.megaphoneIcon() = AppDrawables.megaphoneIcon

fun Drawables.micIcon() = AppDrawables.micIcon

fun Drawables.musicIcon() = AppDrawables.musicIcon

fun Drawables.packageIcon() = AppDrawables.packageIcon

fun Drawables.penIcon() = AppDrawables.penIcon

fun Drawables.personIcon() = AppDrawables.personIcon

fun Drawables.phoneIcon() = AppDrawables.phoneIcon

/**
 * The return type is inferred from the property, so changing a property's declared type also
 * changes this public signature.
 */
fun Drawables.playIcon() = AppDrawables.playIcon

fun Drawables.pollIcon() = AppDrawables.pollIcon

fun Drawables.quizIcon() = AppDrawables.quizIcon

fun Drawables.receiptIcon() = AppDrawables.receiptIcon

/**
 * The first read through this function runs the property's lazy initializer. Touching the object
 * for another property does not build this one.
 */
fun Drawables.searchIcon() = AppDrawables.searchIcon

fun Drawables.starIcon() = AppDrawables.starIcon

fun Drawables.teacherIcon() = AppDrawables.teacherIcon

fun Drawables.testIcon() = AppDrawables.testIcon

fun Drawables.timerIcon() = AppDrawables.timerIcon

fun Drawables.trophyIcon() = AppDrawables.trophyIcon

/**
 * Like esewaIcon, this returns a resource backed by a .png file rather than an XML file.
 */
fun Drawables.khaltiIcon() = AppDrawables.khaltiIcon

/**
 * The DrawableResource and ResourceItem constructors belong to the library's internal resource
 * API. Opting in on the object covers every property initializer inside it.
 */
@OptIn(InternalResourceApi::class)
internal object AppDrawables {
  /**
   * The id uses compose_multiplatform with an underscore, while the file is
   * compose-multiplatform.xml with a hyphen. Ids are therefore not derived from file names here,
   * and both strings must be edited separately. No extension function returns this property, so
   * only code inside the module can read it.
   */
  val composeMultiplatform : DrawableResource by lazy { DrawableResource(
      "drawable:compose_multiplatform",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/compose-multiplatform.xml",
              -1L,
              -1L)))
  }

  /**
   * The first argument is the resource id and is independent of the property name: renaming
   * esewaIcon leaves the id drawable:esewa_icon unchanged.
   */
  val esewaIcon : DrawableResource by lazy { DrawableResource(
      "drawable:esewa_icon",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/esewa_icon.png",
              -1L,
              -1L)))
  }

  /**
   * by lazy builds the DrawableResource on first read and stores it. With Kotlin's default
   * synchronized mode, concurrent first reads still produce a single instance that all later reads
   * share.
   */
  val aiIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_ai",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_ai.xml",
              -1L,
              -1L)))
  }

  /**
   * Each resource carries exactly one ResourceItem with an empty qualifier set. That gives a
   * single variant, with no per-locale, theme or density alternative to choose from.
   */
  val arrowRight : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_arrow_right",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_arrow_right.xml",
              -1L,
              -1L)))
  }

  /**
   * The path is a plain string literal, so the compiler does not catch a file that is moved or
   * renamed under drawable. The string has to be updated to match.
   */
  val bannerIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_banner",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_banner.xml",
              -1L,
              -1L)))
  }

  /**
   * The two trailing -1L arguments are identical in every ResourceItem in this object and in
   * OnboardDrawables.
   */
  val bellIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_bell",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_bell.xml",
              -1L,
              -1L)))
  }

  val calendarIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_calendar",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_calendar.xml",
              -1L,
              -1L)))
  }

  /**
   * This points to its own file, ic_app_calendar_upload.xml, and is not a variant of
   * ic_app_calendar. The two share only the name prefix.
   */
  val calendarUploadIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_calendar_upload",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_calendar_upload.xml",
              -1L,
              -1L)))
  }

  val categoryIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_category",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_category.xml",
              -1L,
              -1L)))
  }

  val chatIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_chat",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_chat.xml",
              -1L,
              -1L)))
  }

  val clockIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_clock",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_clock.xml",
              -1L,
              -1L)))
  }

  /**
   * The segment educatorsphere.composeapp.generated.resources is the same in every path in both
   * objects. The whole string, this segment included, has to match where the file sits in the
   * packaged resources.
   */
  val courseIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_course",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_course.xml",
              -1L,
              -1L)))
  }

  val documentIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_document",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_document.xml",
              -1L,
              -1L)))
  }

  val downloadIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_download",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_download.xml",
              -1L,
              -1L)))
  }

  val flameIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_flame",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_flame.xml",
              -1L,
              -1L)))
  }

  /**
   * This reads ic_app_home.xml, while homeNewIcon and homeSolidIcon further down use different
   * files with the icon_ prefix.
   */
  val homeIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_home",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_home.xml",
              -1L,
              -1L)))
  }

  val imageIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_image",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_image.xml",
              -1L,
              -1L)))
  }

  val libraryIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_library",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_library.xml",
              -1L,
              -1L)))
  }

  val linkIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_link",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_link.xml",
              -1L,
              -1L)))
  }

  val liveIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_live",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_live.xml",
              -1L,
              -1L)))
  }

  val megaphoneIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_megaphone",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_megaphone.xml",
              -1L,
              -1L)))
  }

  val micIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_mic",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_mic.xml",
              -1L,
              -1L)))
  }

  val musicIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_music",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_music.xml",
              -1L,
              -1L)))
  }

  val packageIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_package",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_package.xml",
              -1L,
              -1L)))
  }

  val penIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_pen",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_pen.xml",
              -1L,
              -1L)))
  }

  val personIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_person",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_person.xml",
              -1L,
              -1L)))
  }

  /**
   * Building the DrawableResource only records the id and the item set. The file itself is read
   * later by whatever loads the resource.
   */
  val phoneIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_phone",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_phone.xml",
              -1L,
              -1L)))
  }

  val playIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_play",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_play.xml",
              -1L,
              -1L)))
  }

  val pollIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_poll",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_poll.xml",
              -1L,
              -1L)))
  }

  val quizIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_quiz",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_quiz.xml",
              -1L,
              -1L)))
  }

  val receiptIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_receipt",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_receipt.xml",
              -1L,
              -1L)))
  }

  val searchIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_search",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_search.xml",
              -1L,
              -1L)))
  }

  val starIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_star",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_star.xml",
              -1L,
              -1L)))
  }

  val teacherIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_teacher",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_teacher.xml",
              -1L,
              -1L)))
  }

  val testIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_test",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_test.xml",
              -1L,
              -1L)))
  }

  val timerIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_timer",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_timer.xml",
              -1L,
              -1L)))
  }

  val trophyIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_trophy",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_trophy.xml",
              -1L,
              -1L)))
  }

  /**
   * This has no Drawables extension in this file, so like arrowRight it is reachable only from
   * within the module.
   */
  val videoIcon : DrawableResource by lazy { DrawableResource(
      "drawable:ic_app_video",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_video.xml",
              -1L,
              -1L)))
  }

  /**
   * Both id and file name use the icon_ prefix instead of ic_app_. Neither this nor homeSolidIcon
   * has an extension function, which leaves them internal to the module.
   */
  val homeNewIcon : DrawableResource by lazy { DrawableResource(
      "drawable:icon_home_new",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/icon_home_new.xml",
              -1L,
              -1L)))
  }

  val homeSolidIcon : DrawableResource by lazy { DrawableResource(
      "drawable:icon_home_solid",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/icon_home_solid.xml",
              -1L,
              -1L)))
  }

  /**
   * khaltiIcon and esewaIcon are the only entries here whose path ends in .png; all others point
   * to .xml files.
   */
  val khaltiIcon : DrawableResource by lazy { DrawableResource(
      "drawable:khalti_icon",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/khalti_icon.png",
              -1L,
              -1L)))
  }
}
