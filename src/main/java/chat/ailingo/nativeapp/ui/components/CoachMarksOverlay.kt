/*
 * Runs a step-by-step guided tour over the current screen. It draws a dark full-screen layer with
 * a rounded hole over the current step's bounds, pulses an amber ring around that hole, and places
 * a card holding the step's title, description, a counter and skip/advance buttons. The only state
 * is the remembered step index. The advance button increments it until the last step, and either
 * the skip button or finishing the last step calls onDismiss.
 */
package chat.ailingo.nativeapp.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ui.theme.Amber600

@Composable
fun CoachMarksOverlay(
    steps: List<TourStep>,
    onDismiss: () -> Unit,
) {
    // The index starts at 0 and is kept across recompositions. It resets only if this composable
    // leaves composition.
    val currentStep = remember { mutableIntStateOf(0) }
    // If steps is empty, or the index is past the end, onDismiss is called during composition and
    // the function returns before drawing anything.
    val step = steps.getOrNull(currentStep.intValue) ?: run {
        onDismiss(); return
    }

    // Pulsing animation for the spotlight border
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // The value animates from 0 to 8 over 1000 ms and back again forever. The padding around the
    // hole therefore breathes between 8 and 16 px.
    val pulseAnim by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 8f,
        animationSpec = infiniteRepeatable(tween(1000), RepeatMode.Reverse),
        label = "p",
    )

    // This source is passed to the full-screen clickable with no indication. Taps on the overlay
    // are consumed silently, so nothing underneath can be touched while the tour is showing.
    val interactionSource = remember { MutableInteractionSource() }

    // Full-screen overlay darkening everything except spotlight area
    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawBehind {
                // Draw dark overlay
                drawRect(Color.Black.copy(alpha = 0.75f))

                // Cut out rounded spotlight area
                step.bounds?.let { b ->
                    if (b.width > 0) {
                        // Example: a 100 px wide target at pulse 4 gives pad 12 and a 124 px wide
                        // hole. The ring sits 2 px further out, making it 128 px wide.
                        // BlendMode.Clear reveals the screen below only because the Offscreen
                        // compositing strategy keeps this overlay in its own layer.
                        val pad = pulseAnim + 8f
                        // Clear the spotlight area
                        drawRoundRect(
                            Color.Transparent,
                            topLeft = Offset(b.left - pad, b.top - pad),
                            size = Size(b.width + pad * 2, b.height + pad * 2),
                            cornerRadius = CornerRadius(16f, 16f),
                            blendMode = BlendMode.Clear,
                        )
                        // Golden glow ring
                        drawRoundRect(
                            color = Color(0xFFF59E0B).copy(alpha = 0.4f),
                            topLeft = Offset(b.left - pad - 2, b.top - pad - 2),
                            size = Size(b.width + (pad + 2) * 2, b.height + (pad + 2) * 2),
                            cornerRadius = CornerRadius(18f, 18f),
                            style = Stroke(3f),
                        )
                    }
                }
            }
            .clickable(interactionSource = interactionSource, indication = null) { },
    ) {
        // Tooltip card positioned below the spotlight
        val tooltipY = step.bounds?.let { b ->
            if (b.bottom < 1200) b.bottom.toInt() + 20 else 200
        } ?: 200

        // tooltipY is in pixels, since offset takes an IntOffset. When the spotlight's bottom is
        // under 1200 px, the card starts 20 px below it, so a bottom of 500 gives 520. Otherwise,
        // or when a step has no bounds, the card sits at 200 px.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .offset { IntOffset(0, tooltipY) },
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFF1A1A2E),
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        ) {
            Column(Modifier.padding(20.dp)) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(step.title, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Amber600)
                    // The counter is 1-based: index 0 of three steps shows "1/3".
                    Text("${currentStep.intValue + 1}/${steps.size}", color = Color.White.copy(alpha = 0.4f), fontSize = 12.sp)
                }
                Spacer(Modifier.height(8.dp))
                Text(step.description, color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp, lineHeight = 20.sp)
                Spacer(Modifier.height(16.dp))
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Skip ends the tour from any step, not only the last.
                    TextButton(onClick = onDismiss) {
                        Text("跳过", color = Color.White.copy(alpha = 0.5f), fontSize = 13.sp)
                    }
                    // With three steps the index goes 0 → 1 → 2, and pressing on index 2 calls
                    // onDismiss instead of incrementing. This keeps the index within the list
                    // while the overlay is shown.
                    Button(
                        onClick = {
                            if (currentStep.intValue < steps.size - 1) {
                                currentStep.intValue += 1
                            } else {
                                onDismiss()
                            }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Amber600),
                    ) {
                        // The label uses the same last-step test as onClick, so the text always
                        // matches what the press will do.
                        Text(if (currentStep.intValue < steps.size - 1) "下一步" else "完成", fontSize = 13.sp)
                    }
                }
            }
        }
    }
}
