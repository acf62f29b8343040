// Stand-in for the COUI kit's text weight helper (shrunk name y4.a_2): b() sets a medium-bold
// (fake bold) face on a text view.
package y4

import android.widget.TextView

object a_2 {
    @JvmStatic
    fun b(view: TextView) {
        view.paint.isFakeBoldText = true
        view.invalidate()
    }
}
