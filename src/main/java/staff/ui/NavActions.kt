package staff.ui

/** Aksi navigasi yang di-pass sebagai parameter. */
class NavActions(
    val onToggleHide: () -> Unit = {},
    val onEarnings: () -> Unit = {},
    val onSales: () -> Unit = {},
    val onPayouts: () -> Unit = {},
    val onSale: (String) -> Unit = {},
    val onOpenClass: (com.selvario.staff.StaffClass) -> Unit = {},
    val onStartClass: (com.selvario.staff.StaffClass) -> Unit = {},
    val onClasses: () -> Unit = {},
    val onCalendar: () -> Unit = {},
    val onChecking: () -> Unit = {},
    val onTest: (tid: String, title: String) -> Unit = { _, _ -> },
    val onCourses: () -> Unit = {},
    val onEnroll: () -> Unit = {},
    val onPayments: () -> Unit = {},
)
