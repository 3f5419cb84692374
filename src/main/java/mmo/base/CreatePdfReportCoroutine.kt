/*
 * Builds a PDF report of the open project and returns Success with the report name or Failure with
 * a message. A missing project, a null report name or any exception thrown while creating the
 * report each become a Failure instead of propagating.
 */
package mmo.base

import company.CompanyDataRepository
import company.CompanyForm

import kotlinx.coroutines.CoroutineScope

import report.ReportOptions

import result.Failure
import result.Success

import si.melnerix.apat.R

class CreatePdfReportCoroutine(private val fragment: treeviewFragment) {
    suspend fun invokeWith(scope: CoroutineScope): Any {
        val tree = treeviewFragment.getStructureTree()!!
        return if (tree.project != null) {
            // Falls back to three empty strings when no company is selected.
            val orga = CompanyDataRepository.INSTANCE.selectedCompany?.let {
                CompanyForm(it.companyName!!, it.user!!, it.location!!)
            } ?: CompanyForm("", "", "")

            try {
                // Passes null options when the fragment has no context.
                val reportName = treeviewFragment.getStructureTree()!!.project.createPDFReport(
                    orga,
                    fragment.context?.applicationContext?.let { ReportOptions.read(it) }
                )
                if (reportName != null) {
                    Success(reportName)
                } else {
                    Failure("Unknown error creating PDF report ")
                }
            } catch (e: java.lang.Exception) {
                Failure("Error creating PDF report ${e.message}")
            }
        } else {
            Failure(fragment.getString(R.string.open_project_toast))
        }
    }
}
