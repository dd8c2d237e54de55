package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambdas of the lessons screen, created once and reused.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$LessonsScreenKt` {
    /**
     * Each instance pairs a fixed integer key with a stateless INSTANCE block; false turns
     * tracking off, which fits a block that captures nothing. The cast gives back the (Composer,
     * Int) call shape.
     */
    internal var lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1087714398, false, `ComposableSingletons$LessonsScreenKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

    internal var lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-906543318, false, `ComposableSingletons$LessonsScreenKt$2`.INSTANCE) as Function2<Composer, Int, Unit>

    internal var lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-725434207, false, `ComposableSingletons$LessonsScreenKt$3`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * These take a LazyItemScope receiver first, so they fit lazy list item content.
     */
    internal var lambda_4: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1684670863, false, `ComposableSingletons$LessonsScreenKt$4`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    internal var lambda_5: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-214516645, false, `ComposableSingletons$LessonsScreenKt$5`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
}
