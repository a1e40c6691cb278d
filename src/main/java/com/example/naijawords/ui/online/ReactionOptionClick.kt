package com.example.naijawords.ui.online

// Click action for one reaction option: forwards the option to onSelect.
internal class ReactionOptionClick(
    private val onSelect: (String) -> Unit,
    private val opt: String,
) : () -> Unit {
    /**
     * Each instance holds its own option, so every click passes that option's value.
     */
    override fun invoke() {
        onSelect(opt)
    }
}
