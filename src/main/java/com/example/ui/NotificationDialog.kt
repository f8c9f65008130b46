/*
 * Shows a modal dialog that reports whether notification permission is granted and lets the user
 * fire two sample notifications. The composable holds no state of its own. The granted flag comes
 * in from the caller, and each button only invokes one of the three callbacks, so asking for
 * permission, posting a notification and closing all happen in caller code. The dialog shows the
 * new permission state only when the caller recomposes it with an updated flag after the
 * permission result arrives.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.NavyPrimary

/**
 * The test-notification callback receives three strings in the order title, body, link, and both
 * sample buttons pass the same link. The back press, a tap outside the dialog and the close button
 * all route to onDismiss, so the caller must stop showing the dialog there or it stays on screen.
 */
@Composable
fun NotificationDialog(
    isPermissionGranted: Boolean,
    onRequestPermission: () -> Unit,
    onSendTestNotification: (String, String, String) -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = "تفعيل الإشعارات الفورية",
                fontWeight = FontWeight.ExtraBold,
                fontSize = 18.sp,
                color = MaterialTheme.colorScheme.onSurface
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Status indicator
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (isPermissionGranted) Color(0xFFECFDF5) else Color(0xFFFFFBEB)
                    )
                ) {
                    // This row and the card around it switch background, icon, icon tint and
                    // message color together on isPermissionGranted, so any change to one state's
                    // look has to touch every one of those branches.
                    Row(
                        modifier = Modifier.padding(12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // contentDescription is null, so screen readers skip the icon and the
                        // permission state is conveyed only by the message text beside it.
                        Icon(
                            imageVector = if (isPermissionGranted) Icons.Filled.CheckCircle else Icons.Filled.Notifications,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = if (isPermissionGranted) Color(0xFF059669) else Color(0xFFD97706)
                        )
                        // Fixed 8 dp gap between icon and message; Arrangement.Start follows
                        // layout direction, so in a right-to-left layout the icon sits at the
                        // right edge.
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = if (isPermissionGranted) {
                                "الإشعارات مفعلة بنجاح وتستقبل تنبيهات العروض والطلبات"
                            } else {
                                "يرجى منح إذن الإشعارات لاستقبال العروض وتحديثات الطلبات"
                            },
                            color = if (isPermissionGranted) Color(0xFF065F46) else Color(0xFF92400E),
                            fontSize = 13.sp,
                            lineHeight = 18.sp
                        )
                    }
                }

                // The request button exists only while permission is missing; once granted it
                // leaves the column and the 12 dp spacedBy gaps close around it, while the sample
                // buttons stay available in both states.
                if (!isPermissionGranted) {
                    // The click is passed straight to onRequestPermission and the dialog does not
                    // change itself afterwards, so the button hides only when the caller supplies
                    // isPermissionGranted = true.
                    Button(
                        onClick = onRequestPermission,
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("request_permission_button"),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = NavyPrimary
                        )
                    ) {
                        Text(
                            text = "منح إذن الإشعارات الآن",
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                // This prompt and both sample buttons show whatever the permission state, so a
                // sample can be triggered without permission; what happens then is up to the
                // callback.
                Text(
                    text = "يمكنك تجربة وصول إشعار فوري من محل الياسمين:",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )

                // Action 1: Deal notification
                OutlinedButton(
                    onClick = {
                        onSendTestNotification(
                            "🔥 عرض حصري من محل الياسمين!",
                            "خصم 20% على جميع المنتجات لفترة محدودة! اضغط للتسوق الآن.",
                            "https://shop.example"
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("send_deal_notification_button"),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    // The deal sample differs from the order sample below only in its fixed title
                    // and body texts.
                    Text("إرسال إشعار بعرض جديد 🎁")
                }

                // Action 2: Order status notification
                OutlinedButton(
                    onClick = {
                        onSendTestNotification(
                            "📦 تحديث حالة طلبك - محل الياسمين",
                            "تم تجهيز طلبك بنجاح وهو في طريقه للتوصيل السريع إليك!",
                            "https://shop.example"
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("send_order_notification_button"),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    // The testTag strings on these buttons are what any UI test looks them up by,
                    // so renaming a tag breaks such lookups.
                    Text("إرسال إشعار بحالة الطلب 🚚")
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.testTag("dismiss_notification_dialog")
            ) {
                // Close is the dialog's only action button and calls the same onDismiss as a tap
                // outside, so the caller cannot tell the two apart.
                Text("إغلاق", color = NavyPrimary, fontWeight = FontWeight.Bold)
            }
        },
        shape = RoundedCornerShape(20.dp)
    )
}
