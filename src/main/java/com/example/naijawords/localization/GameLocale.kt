/*
 * Languages LocalizationManager switches between; the chosen one is saved by its name.
 */
package com.example.naijawords.localization

enum class GameLocale { ENGLISH, PIDGIN }
